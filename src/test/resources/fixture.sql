delete from sa_no_valid_url;
insert into sa_no_valid_url values ('/t/skip', '0'), ('/t/sess', '1');
delete from sa_func_url;
insert into sa_func_url values ('/t/func', 'TF01', 'S1'), ('/manage/t/func', 'MG01', 'S1');
delete from sa_func;
insert into sa_func values ('TF01', '测试报表');
delete from sa_dim;
insert into sa_dim values ('tc', 'D1', null, '省'), ('tc', 'D2', 'D1', '市'), ('tc', 'D3', 'D2', '区');
delete from sa_user_dim_code;
insert into sa_user_dim_code values ('u1', 'D3', 'c11');
delete from sa_company_db;
insert into sa_company_db (company_id, db_type, db_schema) values ('tc', 'postgresql', 'public');
drop table if exists dim_tc;
create table dim_tc (dim_id varchar(64), code_value varchar(64), label_value varchar(200), order_value integer, parent_code_value varchar(64));
insert into dim_tc values ('D1', 'p1', '江苏', 1, null), ('D1', 'p2', '浙江', 2, null), ('D1', 'p3', '空省', 3, null),
	('D2', 'm1', '南京', 1, 'p1'), ('D2', 'm2', '苏州', 2, 'p1'), ('D2', 'm3', '杭州', 3, 'p2'),
	('D3', 'c11', '玄武', 1, 'm1'), ('D3', 'c21', '姑苏', 2, 'm2'), ('D3', 'c31', '西湖', 3, 'm3');
delete from sa_area;
insert into sa_area values ('河北', '石家庄', '长安区', '0'), ('河北', '石家庄', '桥西区', '0'), ('河北', '保定', '竞秀区', '0'), ('北京', '北京', '朝阳区', '1');
